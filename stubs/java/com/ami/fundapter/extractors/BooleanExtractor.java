// Stand-in for FunDapter's BooleanExtractor (com.ami.fundapter, not served): a yes/no of an item.
package com.ami.fundapter.extractors;

/** Gives a condition on an item, e.g. which text color its field takes. */
public interface BooleanExtractor<T> {
    boolean getBooleanValue(T item, int position);
}
