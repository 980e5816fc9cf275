/*
 * Empty abstract base type in the payment package, with no members.
 */
package com.calnovex.payment;

public abstract class Reason {

}
