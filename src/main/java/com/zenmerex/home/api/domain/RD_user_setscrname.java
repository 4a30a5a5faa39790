/*
 * Empty Serializable type that R_user_setscrname uses as its ResponseBase type argument.
 */
package com.zenmerex.home.api.domain;

import java.io.Serializable;

public class RD_user_setscrname implements Serializable {
}
