package com.dallanex.upay.keypad;

import java.util.Random;

/**随机密码键盘以及密码键盘对应数字*/
public class DigitShuffler {
    /**
     * Returns each digit 0 to 9 exactly once in random order, since every step only swaps entries.
     */
    public int[] shuffleDigits() {
		int[] iArray = new int[10];
		Random rand = new Random();
		for (int i = 0; i < iArray.length; i++) {
			iArray[i] = i;
		}
		for (int i = iArray.length - 1; i >= 0; i--) {
			final int random = rand.nextInt(iArray.length);
			int temp = iArray[i];
			iArray[i] = iArray[random];
			iArray[random] = temp;
		}
		return iArray;
	}
}
