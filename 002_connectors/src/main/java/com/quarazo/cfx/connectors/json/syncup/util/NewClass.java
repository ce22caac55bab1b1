/*
 * Empty public class with no fields, constructors or methods.
 */
package com.quarazo.cfx.connectors.json.syncup.util;

public class NewClass {

	

}
