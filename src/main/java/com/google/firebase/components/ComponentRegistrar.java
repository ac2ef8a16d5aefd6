/*
 * A library returns the definitions of the components it supplies.
 */
package com.google.firebase.components;

import java.util.List;

/** Lists the components a library contributes. */
public interface ComponentRegistrar {
  List<ComponentDefinition<?>> getComponents();
}
