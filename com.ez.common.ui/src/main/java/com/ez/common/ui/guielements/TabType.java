/*
 * Kinds of tab, mostly grouped by prefix per resource kind, each paired with the label that
 * toString returns. Many constants share a label such as "Generic", "Fields" or "Keys", so the
 * label does not identify a constant. Compare constants, or use name(), when identity matters.
 */
package com.ez.common.ui.guielements;

public enum TabType {
	/**
	 * STARTED and ENDED carry the labels "+" and "-" rather than tab titles.
	 */
	STARTED("+"), 
	ENDED("-"), 
	GENERIC("Generic"), 
	CR_GENERIC("Generic"), 
	CR_TASK("Tasks"), 
	CR_OBJECTS("CRObjects"), 
	CR_KEYS("CRKeys"),
	DATA_ELEMENT_GENERIC("Generic"),
	DBTABLE_GENERIC("Generic"), 
	DBTABLE_FIELDS("Fields"), 
	DBTABLE_KEYS("Keys"), 
	DBTABLE_FOREIGN_KEYS("Foreign Keys"),
	DOMAIN_GENERIC("Generic"),
	DOMAIN_VALUES("Values"),
	STRUCTURE_GENERIC("Generic"),
	STRUCTURE_FIELD("Fields"),
	TABLE_TYPE_GENERIC("Generic"),
	TABLE_TYPE_KEYS("Keys"),
	VIEW_GENERIC("Generic"), 
	VIEW_TABLES("Tables"), 
	VIEW_JOINS("Joins"), 
	VIEW_FIELDS("Fields"), 
	VIEW_CONDITIONS("Conditions"), 
	CLASS_GENERIC("Generic"), 
	FUNCTION_GROUP_GENERIC("Generic"), 
	FUNCTION_GROUP_FUNCTIONS("Functions"), 
	FUNCTION_GROUP_SCREENS("Screens"), 
	FUNCTION_GROUP_GUI("GUI Status"),
	FUNCTION_MODULE_GENERIC("Generic"),
	FUNCTION_MODULE_PARAMETERS("Parameters"),
	FUNCTION_MODULE_EXCEPTIONS("Exceptions"),
	GUI_STATUS_GENERIC("Generic"),
	GUI_STATUS_FUNC_CODES("Func. Codes"),
	INCLUDE_GENERIC("Generic"),
	INTERFACE_GENERIC("Generic"),
	MESSAGE_CLASS_GENERIC("Generic"),
	MESSAGE_CLASS_MESSAGES("Messages"),
	PROGRAM_GENERIC("Generic"), 
	PROGRAM_SCREENS("Screens"),
	PROGRAM_GUI("GUI Status"),
	PROGRAM_TEXT_ELEMENTS("Text Symbols"),
	SCREEN_GENERIC("Generic"), 
	SCREEN_ELEMENTS("Screen Elements"),
	TRANSACTION_GENERIC("Generic"),
	TRANSACTION_PARAMETERS("Parameters"),
	TYPE_GROUP_GENERIC("Generic"),
	RFC_GENERIC("Generic"),
	RFC_DESTINATION("Destination"),
	TABLE_CONTENT_GENERIC("Generic"),
	TABLE_CONTENT_ROWS("Rows");
	
	/**
	 * This private field does not affect Enum.name(): DBTABLE_FOREIGN_KEYS.name() still gives
	 * "DBTABLE_FOREIGN_KEYS", while toString gives "Foreign Keys". valueOf accepts constant names,
	 * not labels.
	 */
	private String name;

	TabType(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
}
