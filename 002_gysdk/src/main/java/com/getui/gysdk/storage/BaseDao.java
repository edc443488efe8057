/*
 * Shared base for the DAOs, holding the DatabaseHelper each subclass assigns.
 */
package com.getui.gysdk.storage;

public abstract class BaseDao {
    protected DatabaseHelper helper;
}
