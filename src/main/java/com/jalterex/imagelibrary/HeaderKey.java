/*
 * Lists image-header keys, each pairing a text key with a numeric code. The data keys carry
 * consecutive codes from 65000 to 65039 in declaration order. The HEADERSTART and HEADEREND
 * markers both carry 0, so a code alone cannot tell the two markers apart. toString returns the
 * text key instead of the constant's identifier, so printing or concatenating PIXELSPERRASTER
 * yields "pixelsPerRaster".
 */
package com.jalterex.imagelibrary;

public enum HeaderKey 
{
	HEADERSTART							("header-start",					0),
	VERSION								("version",							65000),
	SERIALNUMBER						("systemSerialNumber",				65001),
	FPGAVERSION							("fpgaVersion",						65002),
	FEMBOARDVERSION						("femBoardVersion",					65003),
	ACQUIRED							("acquired",						65004),
	PIXELSIZEBYTES						("pixelSizeBytes",					65005),

	NUMCHOPPERWHEELSLOTS				("numChopperWheelSlots",			65006),
	/**
	 * The text keys of these two are chopperRotationMinUS and chopperRotationMaxUS, so lookups by
	 * text must use those strings rather than the constant names.
	 */
	CHOPPERRPMMIN						("chopperRotationMinUS",			65007),
	CHOPPERRPMMAX						("chopperRotationMaxUS",			65008),
	CHOPPERREQUESTEDRPM					("chopperRequestedRPM",				65009),
	CHOPPERSLOT1SLOPE					("chopperSlot1Slope",				65010),
	CHOPPERSLOT2SLOPE					("chopperSlot2Slope",				65011),
	CHOPPERSLOT3SLOPE					("chopperSlot3Slope",				65012),
	CHOPPERSLOT4SLOPE					("chopperSlot4Slope",				65013),
	CHOPPERSLOT1INTERCEPT				("chopperSlot1Intercept",			65014),
	CHOPPERSLOT2INTERCEPT				("chopperSlot2Intercept",			65015),
	CHOPPERSLOT3INTERCEPT				("chopperSlot3Intercept",			65016),
	CHOPPERSLOT4INTERCEPT				("chopperSlot4Intercept",			65017),
	
	PIXELSPERRASTER						("pixelsPerRaster",					65018),
	RASTERSPERIMAGE						("rastersPerImage",					65019),
	SOURCEVOLTAGE						("sourceVoltage",					65020),
	SOURCECURRENT						("sourceCurrent",					65021),
	SOURCEREQUESTEDVOLTAGE				("sourceRequestedVoltage",			65022),
	SOURCEREQUESTEDCURRENT				("sourceRequestedCurrent",			65023),
	SOURCEREQUESTEDVOLTAGEREADBACK		("sourceRequestedVoltageReadback",	65024),
	SOURCEREQUESTEDCURRENTREADBACK		("sourceRequestedCurrentReadback",	65025),	
	SOURCESERIALNUMBER					("sourceSerialNumber",				65026),
	SOURCETEMPERATURE					("sourceTemperature",				65027), 
	
	DETECTORCHANNELTYPE					("detectorChannelType",				65028),
	DETECTORAVOLTAGE					("detectorAVoltage",				65029),	
	DETECTORBVOLTAGE					("detectorBVoltage",				65030),
	DETECTORAVOLTAGEACTUAL				("detectorAVoltageActual", 			65031), 
	DETECTORBVOLTAGEACTUAL				("detectorBVoltageActual",			65032), 
	DETECTORA2DDIVISOR					("detectorA2DDivisor", 				65033), 
	DETECTORDECIMATOR					("detectorDecimator", 				65034), 
	TRANSFERSIZE						("transferSize", 					65035), 
	ACQUISITIONNUMSECONDS				("acquisitionNumSeconds", 			65036),
	FEMBOARDLOCALTEMPERATURE			("femBoardLocalTemperature", 		65037), 
	FEMBOARDREMOTETEMPERATURE			("femBoardRemoteTemperature", 		65038),
	USER								("user",							65039),
	HEADEREND							("header-end",						0);
	
	/**
	 * Holds the text key. Enum.name() still returns the identifier, such as VERSION, so only
	 * toString yields this string.
	 */
	private final String name;
	private final int code;
	
	private HeaderKey(String name, int code)
	{
		this.name = name;
		this.code = code;
	}

	/**
	 * Returns the numeric code, which is 0 for both markers, so it cannot serve as a unique lookup
	 * key.
	 */
	public int getCode()
	{
		return code;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
