package co.lorrefen.study.trend1;

/**
 * One plan of a course, read by Gson from the course info's "plans".
 */
public class PlanDetail {

    private String coursePackageId;
    private String amount;
    private String packageDisplayName;

    public String getCoursePackageId() {
        return coursePackageId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }
}
