/*
 * Gives list screens the items of any payload without knowing its concrete type.
 */
package com.zenmerex.newsapi;

import java.util.List;

/**
 * A data part that carries a list under the JSON key "list".
 */
public interface IRD_List {

	List<?> getList();
}
