/*
 * Lists the form field types, each tied to a one-letter code, and keeps a table from code to type.
 */
package app.ui;

import java.util.EnumSet;
import java.util.HashMap;

public enum FieldType {
    NUMBER("n"),
    TEXT("t"),
    DATE("d")
    ;
    
    
    //lookup table
	private final static HashMap codes = new HashMap();

	// populate lookup table
	static{
		// This runs after all constants exist, so each of the three codes maps to its type.
		final EnumSet<FieldType> rangeValues = EnumSet.allOf(FieldType.class);
        for(FieldType type : rangeValues) {
            codes.put(type.code, type);
        }
	}
	
	private String code;
	
	FieldType( String code ){
		this.code = code;
	}
	
}
