package app.ui;

public final class FormField implements Comparable
{

    int index;
    String name;
    FieldType type;
    boolean optional;
    String regex;
    

    /**
     * Orders fields by index alone, so sorting puts them in form position order; a non-FormField
     * argument throws ClassCastException.
     */
    public final int compareTo(Object obj)
    {
        final FormField other = (FormField)obj;
        int ret = 0;
        if( index < other.index ) { ret = -1; }
        if( index > other.index ) { ret = 1; }
        return ret;
    }


   /**
    * Defines a field in a form definition.
    *
    * @param index Specifies the position of the field in the form.
    * @param name  A human readable name for the field.
    */
    public FormField( int index, String name, FieldType type, boolean optional )
    {
        this.index      = index;
        this.name       = name;
        this.type       = type;
        this.optional   = optional;
    }


    /**
     * Defines a field in a form definition, with a regular expression.
     *
     * @param index Specifies the position of the field in the form.
     * @param name  A human readable name for the field.
     */
    public FormField( int index, String name, FieldType type, boolean optional, String regex )
    {
        this.index      = index;
        this.name       = name;
        this.type       = type;
        this.optional   = optional;
        this.regex      = regex;
    }

    
	/**
	 * Two fields are equal when they share an index, whatever their name, type or regex, which
	 * matches compareTo and hashCode.
	 */
	public final boolean equals( Object obj )
	{
		if( obj == null ){
			return false;
		}
        if( getClass() != obj.getClass() ){
            return false;
        }
		final FormField other = (FormField ) obj;
        if( this.index != other.index ) { 
           return false;
        }
    	return true;
	}


	/**
	 * Uses only index, as equals does; index 3 gives 47 * 5 + 3 = 238.
	 */
	public final int hashCode() 
	{
		final int PRIME = 47;
		int result = PRIME * 5 + index;
		return result;
	} 
	
	
	/**
	 * @return A string representation of the form field's properties.
	 */
	public final String toString() 
	{
		StringBuilder buffer = new StringBuilder("Field{");
		buffer.append("index=");
		buffer.append(index);
		buffer.append(", name=");
		buffer.append(name);
		buffer.append(", type=");
		buffer.append(type);
		buffer.append(", isOptional=");
		buffer.append(optional);
		buffer.append(", regex=");
		buffer.append(regex);
		buffer.append("}");
		
		return buffer.toString(); 
	}
}
