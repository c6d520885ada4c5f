package com.fenvotor.proxyvpn.utils;

/**
 * The same spinner as ProgressSpinner, under the name the dialogs use.
 */
public class SimpleSpinner extends ProgressSpinner {
}
