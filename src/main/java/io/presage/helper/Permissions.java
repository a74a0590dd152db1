package io.presage.helper;

/**
 * The permission helper handed on to actions. No member of it is called here.
 */
public class Permissions {
}
