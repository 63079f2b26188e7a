/*
 * Stand-in for the com.daimajia.swipe library, which no registry serves: the adapter modes.
 */
package com.daimajia.swipe.util;

/**
 * Options of the swipe adapters.
 */
public class Attributes {

    /** Single: opening a row closes the others; Multiple: rows open independently. */
    public enum Mode { Single, Multiple }
}
