package com.jalterex.femlibrary;

/**
 * Runs one collection: starts the source and the acquisition, hands the rasters to the subclass
 * until it is finished, the source fails, the scan hard stop passes or the thread is interrupted,
 * then stops the acquisition and the source.
 */
public abstract class ImageCollector {

	/** when the source was started; the source checks give it a grace period from here */
	protected long senderStartTime;

	private volatile boolean running = false;

	/** called once before the source starts */
	public abstract void prepare();

	/** returns the next block of samples, length is the transfer size */
	public abstract short[] readRaster(int rasterIndex, int length);

	/** takes a block of samples from readRaster; passes it to onRasterRead unless overridden */
	public void consumeRaster(int rasterIndex, short[] data, int length) {
		onRasterRead(rasterIndex, data, length);
	}

	public void onRasterRead(int sampleNumber, short[] raster, int length) {
	}

	public abstract boolean isFinished();

	/** true when the source has failed; collection then stops */
	public abstract boolean shouldRestart();

	/** called when the scan hard stop (InstrumentParams.scanHardStopSeconds) ends collection */
	public abstract void onLimitReached();

	/** called once the acquisition and the source are stopped */
	public void onReceiveFinished() {
	}

	/** called last, when the collection is no longer running */
	public abstract void onStopped();

	public boolean isRunning() {
		return running;
	}

	/**
	 * Collects at the given source voltage (kV) and current (uA) on the calling thread, and returns
	 * when collection has ended.
	 */
	public void collect(float kV, float uA) {
		running = true;
		FemController fc = FemController.getInstance();
		try {
			prepare();
			fc.startSource(kV, uA);
			senderStartTime = System.currentTimeMillis();
			fc.setupImageAcquisition(ChopperWheelParams.slot1Slope, ChopperWheelParams.slot1Intercept,
					ChopperWheelParams.slot2Slope, ChopperWheelParams.slot2Intercept,
					ChopperWheelParams.slot3Slope, ChopperWheelParams.slot3Intercept,
					ChopperWheelParams.slot4Slope, ChopperWheelParams.slot4Intercept);
			// In the simulated mode there are no detector registers to reset or read.
			if (!fc.simulated) {
				fc.pulseRaster();
			}
			// A raster arrives each time a chopper wheel slot passes.
			int rasterPeriodMs = FemController.rpmToPeriod(ChopperWheelParams.rpm) / 1000;
			int rasterIndex = 0;
			while (!isFinished() && !Thread.interrupted()) {
				if (System.currentTimeMillis() - senderStartTime > InstrumentParams.scanHardStopSeconds * 1000L) {
					onLimitReached();
					break;
				}
				short[] data = readRaster(rasterIndex, fc.computeTransferSize());
				consumeRaster(rasterIndex, data, data.length);
				if (shouldRestart()) {
					break;
				}
				int rasters = data.length / fc.getPixelsPerRaster();
				rasterIndex += rasters;
				Thread.sleep(rasters * rasterPeriodMs);
			}
		} catch (InterruptedException e) {
			// interrupted while waiting for the next rasters: stop collecting
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!fc.simulated) {
			fc.stopImageCollection();
		}
		fc.stopSource();
		onReceiveFinished();
		running = false;
		onStopped();
	}
}
