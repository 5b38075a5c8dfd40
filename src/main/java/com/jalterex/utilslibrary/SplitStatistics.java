/*
 * Splits an int sample into a left group of values below one bound and a right group above
 * another, and stores each group's mean and sample standard deviation in static fields that the
 * getters read. splitAndCompute must run first, and each call resets and overwrites the shared
 * results, so separate callers see each other's values.
 */
package com.jalterex.utilslibrary;

import java.util.Arrays;

public class SplitStatistics {

    private static float leftMean;
    private static int leftCount;
    private static float leftSampleMean;
    private static float leftStdDev;

    private static float rightMean;
    private static int rightCount;
    private static float rightSampleMean;
    private static float rightStdDev;


    /**
     * Sample standard deviation with an N - 1 divisor, so it needs at least two values. For 1 and
     * 5: mean 3, squared deviations sum to 8, 8 / 1 = 8, result about 2.83.
     */
    private static double standardDeviation(int[] intarray) {
        double M = mean(intarray);
        double meanSquare = 0;
        //N is the number of samples
        int N = intarray.length;
        for (int i = 0; i < intarray.length; i++) {
            meanSquare += Math.pow(intarray[i] - M, 2);
        }
        double result = meanSquare / (N - 1);
        return Math.sqrt(result);
    }

    public static float getRightMean() {
        return rightMean;
    }

    /**
     * A value goes left when below thresholdL + midPoint and right when above thresholdR -
     * thresholdL, so it can join both groups or neither. For [1, 5, 9] with 2, 4, 8 both bounds
     * are 6: left gets 1 and 5 with mean 3, right gets only 9.
     */
    public static void splitAndCompute(int[] intarray, int thresholdL, int midPoint, int thresholdR) {
        leftMean = 0;
        leftCount = 0;
        leftSampleMean = 0;
        leftStdDev = 0;

        rightMean = 0;
        rightCount = 0;
        rightSampleMean = 0;
        rightStdDev = 0;

        int[] leftPart = new int[intarray.length];
        int[] rightPart = new int[intarray.length];

        for (int i = 0; i < intarray.length; i++) {
            if ((thresholdL + midPoint > intarray[i])) {
                leftPart[leftCount] = intarray[i];
                leftMean += intarray[i];
                leftCount++;
            }
            if (thresholdR - thresholdL < intarray[i]) {
                rightPart[rightCount] = intarray[i];
                rightMean += intarray[i];
                rightCount++;
            }
        }

        // With one value the mean keeps that value as its sum and the other results stay 0; with
        // none all stay 0.
        if (leftCount > 1) {
            leftMean = leftMean / (float) leftCount;
            leftPart = Arrays.copyOfRange(leftPart, 0, leftCount);
            leftStdDev = (float) standardDeviation(leftPart);
            leftSampleMean = (float) mean(leftPart);
        }
        if (rightCount > 1) {
            rightMean = rightMean / (float) rightCount;
            rightPart = Arrays.copyOfRange(rightPart, 0, rightCount);
            rightStdDev = (float) standardDeviation(rightPart);
            rightSampleMean = (float) mean(rightPart);
        }
    }

    /**
     * Sums into an int, then divides as double, so the mean keeps its fraction.
     */
    private static double mean(int[] intarray) {
        int M = 0;
        for (int i = 0; i < intarray.length; i++) {
            M += intarray[i];
        }
        return (double) M / intarray.length;
    }

    public static float getLeftMean() {
        return leftMean;
    }

    public static float getRightStdDev() {
        return rightStdDev;
    }

    public static float getLeftStdDev() {
        return leftStdDev;
    }


    public static float getRightSampleMean() {
        return rightSampleMean;
    }

    public static float getLeftSampleMean() {
        return leftSampleMean;
    }
}
