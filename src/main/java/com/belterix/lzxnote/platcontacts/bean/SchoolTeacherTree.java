package com.belterix.lzxnote.platcontacts.bean;

import java.util.List;

/**
 * The school's teacher tree: friends, the department tree and the teacherId to userId map.
 */
public class SchoolTeacherTree {
    private List<TeacherListDTO> teacherList;
    private List<TreeNodeDTO> friend;
    private List<TreeNodeDTO> treeList;

    public List<TeacherListDTO> getTeacherList() {
        return teacherList;
    }

    public List<TreeNodeDTO> getFriend() {
        return friend;
    }

    public List<TreeNodeDTO> getTreeList() {
        return treeList;
    }
}
