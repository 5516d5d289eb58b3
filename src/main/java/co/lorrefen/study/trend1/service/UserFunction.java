/*
 * Builds the field maps that RunApi.post sends. Each public method starts from request(tag), which
 * puts the server's "tag" key into a new HashMap, and then adds its own fields. Every call returns
 * a fresh, mutable map, which post relies on when it adds more fields to it.
 */
package co.lorrefen.study.trend1.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's requests, each a set of form fields with its "tag".
 */
public class UserFunction {

    /**
     * A HashMap keeps no key order, so the order of fields in the encoded body is not fixed.
     */
    private Map<String, String> request(String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        return params;
    }

    public Map<String, String> myCourses(String userId, boolean ebook) {
        Map<String, String> params = request("myCourses");
        params.put("userId", userId);
        // The boolean is sent as the text "true" or "false".
        params.put("ebook", String.valueOf(ebook));
        return params;
    }

    public Map<String, String> allCourses(String userId, boolean ebook) {
        Map<String, String> params = request("allCourses");
        params.put("userId", userId);
        params.put("ebook", String.valueOf(ebook));
        return params;
    }

    public Map<String, String> courseInfo(String courseId) {
        Map<String, String> params = request("courseInfo");
        params.put("courseId", courseId);
        return params;
    }

    public Map<String, String> courseSubjects(String courseId) {
        Map<String, String> params = request("courseSubjects");
        params.put("courseId", courseId);
        return params;
    }

    public Map<String, String> myCoursePdf(String subjectId, String userId) {
        Map<String, String> params = request("myCoursePdf");
        params.put("subjectId", subjectId);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> allCoursePdf(String subjectId, String userId) {
        Map<String, String> params = request("allCoursePdf");
        params.put("subjectId", subjectId);
        params.put("userId", userId);
        return params;
    }
}
