// Stand-in for the ActiveAndroid ORM: starts a delete of rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
