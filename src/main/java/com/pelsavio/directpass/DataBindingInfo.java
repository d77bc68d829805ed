package com.pelsavio.directpass;

/**
 * Empty class with no fields or methods.
 */
public class DataBindingInfo {
}
