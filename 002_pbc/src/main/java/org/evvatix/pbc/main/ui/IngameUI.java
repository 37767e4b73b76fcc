/*
 * Declares a public class in the UI package with no fields or methods.
 */
package org.evvatix.pbc.main.ui;

public class IngameUI {
}
