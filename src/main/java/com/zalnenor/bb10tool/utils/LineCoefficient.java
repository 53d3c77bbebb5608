package com.zalnenor.bb10tool.utils;

/**
 * 最小二乘拟合直线 y = a + b * i（i为点的序号），返回拟合线在最后一点的值
 */
public class LineCoefficient {
    public static double getLineCoefficientValue(double[] heights) {
        int n = heights.length;
        double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
        for (int i = 0; i < n; i++) {
            sumX += i;
            sumY += heights[i];
            sumXY += i * heights[i];
            sumXX += (double) i * i;
        }
        double b = (n * sumXY - sumX * sumY) / (n * sumXX - sumX * sumX);
        double a = (sumY - b * sumX) / n;
        return a + b * (n - 1);
    }
}
