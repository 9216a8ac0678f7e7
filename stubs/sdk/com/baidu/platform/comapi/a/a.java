// Stand-in for the Baidu map SDK: the owner class that b.java calls back into.
package com.baidu.platform.comapi.a;

class a {
    interface a_2 {
        void a(Object result);
    }

    /** The owner's processing of a response body: here the body itself. */
    static Object access$4300(a owner, String response) {
        return response;
    }
}
