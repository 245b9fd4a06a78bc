/*
 * Base for named effect parameters: subclasses give the type, and index stays -1 and owner null
 * until they are assigned.
 */
package hl.productor.fxlib;

public abstract class Parameter {
	String name = "";
	int index = -1;
	BaseEffect owner = null;
	
	public BaseEffect getOwner(){
		return owner;
	}
	
	public String getName(){
		return name;
	}
	
	public int getIndex(){
		return index;
	}
	
	public void setOwner(BaseEffect owner){
		this.owner = owner;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public abstract ParamType getType();
}
