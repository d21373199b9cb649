package com.zalnovia.pennote.model;

/**
 * Interface for identifiable entity.
 *
 * @param <T> type of the identifier.
 */
public interface Identifiable<T> {

	/**
	 * @return identifier.
	 */
	T getId();
	
	/**
	 * @param id identifier.
	 */
	void setId(T id);
	
}
