/*
 * Empty event type that the person center posts on RxBus after an avatar change.
 */
package com.zenmerex.home.module.login;

public class E_ChangeIcon {

}
