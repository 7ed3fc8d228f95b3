/*
 * PasswordKeypad calls onClose after its close key dismisses the keypad.
 */
package com.dallanex.upay.keypad;

public interface KeypadActionListener  {
    
    void onClose();

}
