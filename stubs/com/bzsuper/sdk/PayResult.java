/*
 * Stand-in for the 7723 platform SDK's pay result (not served by any registry).
 */
package com.bzsuper.sdk;

public class PayResult {
}
