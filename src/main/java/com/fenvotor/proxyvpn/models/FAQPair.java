package com.fenvotor.proxyvpn.models;

/**
 * Both fields are public and mutable and keep whatever was passed in, null included.
 */
public class FAQPair {

	/**
	 * Contains question
	 */
	public String question = null;

	/**
	 * Contains answer
	 */
	public String answer = null;

	/**
	 * Creates FAQ pair.
	 * @param question
	 *          - question as string
	 * @param answer
	 *          - answer as string
	 */
	public FAQPair(String question, String answer) {
		super();
		this.question = question;
		this.answer = answer;
	}

}
