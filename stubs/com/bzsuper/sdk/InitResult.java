/*
 * Stand-in for the 7723 platform SDK's init result (not served by any registry).
 */
package com.bzsuper.sdk;

public class InitResult {
}
