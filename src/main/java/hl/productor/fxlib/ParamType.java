package hl.productor.fxlib;

/**
 * Kinds of effect parameter values.
 */
public enum ParamType {
	String
}
