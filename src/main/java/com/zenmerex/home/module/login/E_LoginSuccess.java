/*
 * Empty type with no fields or methods; an instance carries only its class.
 */
package com.zenmerex.home.module.login;

public class E_LoginSuccess {

}
