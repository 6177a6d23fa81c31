/*
 * Stand-in for the shrunk crash reporting kit com.a.a.a_2 (the Crashlytics kit): a plain stand-in.
 */
package com.a.a;

import b.a.a.a.i;

/**
 * The crash reporting kit.
 */
public class a_2 extends i {
}
