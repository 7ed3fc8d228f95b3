/*
 * Fills an array with 0 to 9 in order, then walks from the last index to the first, swapping each
 * slot with a random index from 0 to 9.
 */
package com.dallanex.upay.keypad;

import java.util.Random;

/**随机密码键盘以及密码键盘对应数字*/
public class DigitShuffler {
    public int[] shuffleDigits() {
		int[] digits = new int[10];
		Random rand = new Random();
		for (int i = 0; i < digits.length; i++) {
			digits[i] = i;
		}
		for (int i = digits.length - 1; i >= 0; i--) {
			final int swapIndex = rand.nextInt(digits.length);
			int temp = digits[i];
			digits[i] = digits[swapIndex];
			digits[swapIndex] = temp;
		}
		return digits;
	}
}
