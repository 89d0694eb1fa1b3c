// Stand-in for FunDapter's StringExtractor (com.ami.fundapter, not served): the text of a field.
package com.ami.fundapter.extractors;

/** Gives the string a field shows for an item. */
public interface StringExtractor<T> {
    String getStringValue(T item, int position);
}
