/*
 * Stores a course-commit reply's message as one String. The sample below shows a JSON array of
 * per-course results with Sco status codes and remarks, which this class does not parse.
 */
package com.garvavia.shian.bean;

public class CourseCommitReturnBean {
    private String message;
    /**
     * message : [{"courseId":"439827","userId":"268","Sco":0,"Remark":"超时","ext":null},
     * {"CourseId":"xxx1","userId":"268","Sco":-1,"Remark":"课程id错误","ext":null},
     * {"courseId":"xxx2","userId":"268","Sco":-2,"Remark":"无查询课程数据","ext":null},
     * {"courseId":"xxx3","userId":"268","Sco":-3,"Remark":"状态必须是complete","ext":null},
     * {"courseId":"xxx","userId":"xxx","Sco":-4,"Remark":"sco错误","ext":null},
     * {"courseId":"xxx","userId":"xxx","Sco":-9,"Remark":"产生其他错误","ext":null}]
     */

}
