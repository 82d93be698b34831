// Small stand-in written for this project: it replaces the ADA object-mapper library (no registry
// serves it) with only what the app calls. Marks a stored field of an Entity.
package com.mobandme.ada.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * name is the column name. datatype: 1 boolean (INTEGER 0/1), 2 int (INTEGER), 3 long (INTEGER),
 * 4 double (REAL), 7 String (TEXT), 10 a java.util.List of child entities, kept in the element
 * type's own table with a link column "&lt;parentTable&gt;_ID" holding the parent's row id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableField
{
    String name();

    int datatype();
}
