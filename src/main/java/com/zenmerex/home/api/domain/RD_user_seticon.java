package com.zenmerex.home.api.domain;

import java.io.Serializable;

/**
 * 用户更换头像实体对象
 */
public class RD_user_seticon implements Serializable {
}
