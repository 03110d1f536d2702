/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.fenbetor.tstorebilling;

public class TStoreIAPActivity {
}
