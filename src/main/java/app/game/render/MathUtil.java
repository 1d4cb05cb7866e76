/*
 * Converts whole-degree angles to float sine and cosine values, and tests whether an int is
 * strictly positive.
 */
package app.game.render;

import java.util.Random;

public class MathUtil {

	static private Random random = new Random();
	
	/**
	 * 角度单位cos
	 */
	static public float cosDeg(int degrees) {

		// The angle is turned into radians and the double result is narrowed to float; cosDeg(60)
		// gives about 0.5.
		return (float)Math.cos(Math.toRadians(degrees));
	}
	
	/**
	 * 角度单位sin
	 */
	static public float sinDeg(int degrees) {

		return (float)Math.sin(Math.toRadians(degrees));
	}
	
	/**
	 * 判断是否为正数返回ture/false
	 */
	static public boolean isPositive(int i) {

		// Zero is not positive, so isPositive(0) is false.
		if (i > 0)
			return true;
		return false;
	}
}
