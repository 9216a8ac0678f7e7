// Stand-in for the ActiveAndroid ORM: starts a query of whole rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
