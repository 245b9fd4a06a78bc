/*
 * A named parameter that holds a fixed string value and reports ParamType.String.
 */
package hl.productor.fxlib;

public class StringParameter extends Parameter {
	String value = "";
	public StringParameter(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	@Override
	public ParamType getType(){
		return ParamType.String;
	}
	
	public String getValue(){
		return value;
	}
}
