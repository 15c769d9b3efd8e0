// Stand-in for the ArcGIS Android map SDK (not served here): an ordered stack of symbols drawn as one; draws nothing.
package com.esri.core.symbol;

import java.util.ArrayList;
import java.util.List;

public class CompositeSymbol extends Symbol {
    private final List<Symbol> symbols = new ArrayList<Symbol>();

    public CompositeSymbol(List<Symbol> symbols) {
        this.symbols.addAll(symbols);
    }

    public void add(Symbol symbol) {
        symbols.add(symbol);
    }

    public void removeAll() {
        symbols.clear();
    }

    public List<Symbol> getSymbols() {
        return new ArrayList<Symbol>(symbols);
    }

    /** Deep copy: each member symbol is copied too. */
    @Override
    public CompositeSymbol copy() {
        List<Symbol> copies = new ArrayList<Symbol>();
        for (Symbol s : symbols) {
            copies.add(s.copy());
        }
        return new CompositeSymbol(copies);
    }
}
