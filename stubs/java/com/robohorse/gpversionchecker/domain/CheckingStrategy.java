// Stand-in for the GPVersionChecker library: how often the app-store version is checked.
package com.robohorse.gpversionchecker.domain;

public enum CheckingStrategy {
    ONE_PER_DAY
}
