/*
 * Declares no methods; PasswordKeypad only stores the instance passed to show.
 */
package com.dallanex.upay.keypad;

public interface KeypadListener {

}
