/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dallanex.upay.adapter;

class Placeholder {
}
