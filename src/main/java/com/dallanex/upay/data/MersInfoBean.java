package com.dallanex.upay.data;

import java.util.ArrayList;

/**
 * Plain holder pairing a name with a raw ArrayList; the setter stores the list reference as given,
 * without copying it.
 */
public class MersInfoBean {
    
	private String name;
	private ArrayList mers;
	
    public ArrayList getMers() {
        return mers;
    }
    public String getName() {
        return name;
    }
    public void setMers(ArrayList mers) {
        this.mers = mers;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    
}
