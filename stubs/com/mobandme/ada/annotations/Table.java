// Small stand-in written for this project: it replaces the ADA object-mapper library (no registry
// serves it) with only what the app calls. Names the SQLite table an Entity subclass is stored in.
package com.mobandme.ada.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table
{
    String name();
}
