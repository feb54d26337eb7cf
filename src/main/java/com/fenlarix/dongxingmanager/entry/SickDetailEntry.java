/*
 * Holds one detail response as plain mutable beans: an envelope with a message, a numeric code and
 * a DataBean payload. DataBean carries patient and department fields, a begin image path with an
 * image list, and two node lists. Each node bean holds a task id, node id, name, type, one image
 * path and a list of image paths. Every member is a private field with a public getter and setter
 * and no other logic, and no class declares a constructor, so each has the implicit no-argument
 * one.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

public class SickDetailEntry {

    /**
     * msg : success
     * code : 200
     * data : {"id":2,"patient":"测试","chaperonage":1,"inpatientWard":"1","examine":"1","ksdeptId":1,"ksdeptName":"11","yydeptId":1,"yydeptName":"11","jcxNodeList":[{"brphtaskId":1,"id":3,"nodeName":"呼入","nodeType":"2","imgpaths":["123","456","789"]}],"ycNodeList":[{"brphtaskId":1,"id":19,"nodeName":"候机","nodeType":"2","imgpaths":["apple","banaan","orange","pineapple"]},{"brphtaskId":1,"id":22,"nodeName":"登机","nodeType":"2","imgpaths":["good","nice"]}],"remark":"ahahaha","estimate":"3.33","state":"2","isdelay":"0","delayTime":"","beginImgPath":"/group1/M00/00/00/rBAAAV6mxGWABUkZAAAAAAAAAAA15.jpg","beginImgs":["photo1","photo2"]}
     */

    private String msg;
    /**
     * Boxed, so it is null when never set; comparing it with an int such as 200 unboxes it and
     * throws NullPointerException in that case, so check for null first.
     */
    private Integer code;
    /**
     * Stays null until set, so chained calls such as getData().getJcxNodeList() need a null check
     * first.
     */
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be built without an enclosing SickDetailEntry instance; it
     * owns the two node lists.
     */
    public static class DataBean {
        /**
         * id : 2
         * patient : 测试
         * chaperonage : 1
         * inpatientWard : 1
         * examine : 1
         * ksdeptId : 1
         * ksdeptName : 11
         * yydeptId : 1
         * yydeptName : 11
         * jcxNodeList : [{"brphtaskId":1,"id":3,"nodeName":"呼入","nodeType":"2","imgpaths":["123","456","789"]}]
         * ycNodeList : [{"brphtaskId":1,"id":19,"nodeName":"候机","nodeType":"2","imgpaths":["apple","banaan","orange","pineapple"]},{"brphtaskId":1,"id":22,"nodeName":"登机","nodeType":"2","imgpaths":["good","nice"]}]
         * remark : ahahaha
         * estimate : 3.33
         * state : 2
         * isdelay : 0
         * delayTime :
         * beginImgPath : /group1/M00/00/00/rBAAAV6mxGWABUkZAAAAAAAAAAA15.jpg
         * beginImgs : ["photo1","photo2"]
         */

        private Integer id;
        /**
         * Ids and chaperonage are boxed Integers and may be null; the other scalar fields are
         * Strings even where the sample holds digits, as with examine and inpatientWard.
         */
        private String patient;
        private Integer chaperonage;
        private String inpatientWard;
        private String examine;
        private Integer ksdeptId;
        private String ksdeptName;
        private Integer yydeptId;
        private String yydeptName;
        /**
         * Not in the sample above, so it may stay null when a response lacks it.
         */
        private String patientPhone;
        private String remark;
        /**
         * Kept as text, so a value like "3.33" must be parsed, for example with
         * Double.parseDouble, before any arithmetic, and that call throws on null or non-numeric
         * text.
         */
        private String estimate;
        /**
         * Compared as text: a check reads "2".equals(getState()) rather than using a number, and
         * putting the literal first avoids a NullPointerException when state is null.
         */
        private String state;
        /**
         * Also text, so "0" and 0 differ; the same equals rule applies.
         */
        private String isdelay;
        private String delayTime;
        /**
         * One path stored beside the beginImgs list; the two are separate fields and nothing here
         * keeps them consistent.
         */
        private String beginImgPath;
        private List<String> beginImgs;
        /**
         * The two node lists hold different bean classes with the same fields, so a
         * List<JcxNodeListBean> cannot be passed where a List<YcNodeListBean> is expected; shared
         * handling needs separate code or a conversion.
         */
        private List<JcxNodeListBean> jcxNodeList;
        private List<YcNodeListBean> ycNodeList;

        public String getExamine() {
            return examine;
        }

        public void setExamine(String examine) {
            this.examine = examine;
        }

        public Integer getYydeptId() {
            return yydeptId;
        }

        public void setYydeptId(Integer yydeptId) {
            this.yydeptId = yydeptId;
        }

        /**
         * Returns the held list itself, not a copy, so changes a caller makes show up in this
         * bean; it is null if never set.
         */
        public List<JcxNodeListBean> getJcxNodeList() {
            return jcxNodeList;
        }

        public void setJcxNodeList(List<JcxNodeListBean> jcxNodeList) {
            this.jcxNodeList = jcxNodeList;
        }

        public String getPatientPhone() {
            return patientPhone;
        }

        public void setPatientPhone(String patientPhone) {
            this.patientPhone = patientPhone;
        }

        public String getYydeptName() {
            return yydeptName;
        }

        public void setYydeptName(String yydeptName) {
            this.yydeptName = yydeptName;
        }

        public String getInpatientWard() {
            return inpatientWard;
        }

        public void setInpatientWard(String inpatientWard) {
            this.inpatientWard = inpatientWard;
        }

        public String getPatient() {
            return patient;
        }

        public void setPatient(String patient) {
            this.patient = patient;
        }

        public String getKsdeptName() {
            return ksdeptName;
        }

        public void setKsdeptName(String ksdeptName) {
            this.ksdeptName = ksdeptName;
        }

        public Integer getChaperonage() {
            return chaperonage;
        }

        public void setChaperonage(Integer chaperonage) {
            this.chaperonage = chaperonage;
        }

        public Integer getKsdeptId() {
            return ksdeptId;
        }

        public void setKsdeptId(Integer ksdeptId) {
            this.ksdeptId = ksdeptId;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        /**
         * Same as getJcxNodeList: the live list, or null.
         */
        public List<YcNodeListBean> getYcNodeList() {
            return ycNodeList;
        }

        public void setYcNodeList(List<YcNodeListBean> ycNodeList) {
            this.ycNodeList = ycNodeList;
        }

        public String getIsdelay() {
            return isdelay;
        }

        public void setIsdelay(String isdelay) {
            this.isdelay = isdelay;
        }

        public String getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(String delayTime) {
            this.delayTime = delayTime;
        }

        public String getBeginImgPath() {
            return beginImgPath;
        }

        public void setBeginImgPath(String beginImgPath) {
            this.beginImgPath = beginImgPath;
        }

        public List<String> getBeginImgs() {
            return beginImgs;
        }

        public void setBeginImgs(List<String> beginImgs) {
            this.beginImgs = beginImgs;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getEstimate() {
            return estimate;
        }

        public void setEstimate(String estimate) {
            this.estimate = estimate;
        }

        /**
         * One node of the first list; compared with YcNodeListBean only the order of field
         * declarations differs, which affects neither getters nor setters.
         */
        public static class JcxNodeListBean {

            /**
             * brphtaskId : 1
             * id : 3
             * nodeName : 呼入
             * nodeType : 2
             * imgpaths : ["123","456","789"]
             */

            private Integer brphtaskId;
            private Integer id;
            private String nodeName;
            private String nodeType;
            /**
             * One path kept apart from the imgpaths list and absent from the sample, so it can be
             * null while imgpaths has entries.
             */
            private String nodeImgPath;
            private List<String> imgpaths;

            public String getNodeName() {
                return nodeName;
            }

            public void setNodeName(String nodeName) {
                this.nodeName = nodeName;
            }

            public String getNodeImgPath() {
                return nodeImgPath;
            }

            public void setNodeImgPath(String nodeImgPath) {
                this.nodeImgPath = nodeImgPath;
            }

            /**
             * Live list, not a copy; callers iterating it should check for null first.
             */
            public List<String> getImgpaths() {
                return imgpaths;
            }

            public void setImgpaths(List<String> imgpaths) {
                this.imgpaths = imgpaths;
            }

            public Integer getBrphtaskId() {
                return brphtaskId;
            }

            public void setBrphtaskId(Integer brphtaskId) {
                this.brphtaskId = brphtaskId;
            }

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public String getNodeType() {
                return nodeType;
            }

            public void setNodeType(String nodeType) {
                this.nodeType = nodeType;
            }

        }

        /**
         * Same fields as JcxNodeListBean but a separate class, so a field added to one is not seen
         * by code that uses the other.
         */
        public static class YcNodeListBean {

            /**
             * brphtaskId : 1
             * id : 19
             * nodeName : 候机
             * nodeType : 2
             * imgpaths : ["apple","banaan","orange","pineapple"]
             */

            private Integer brphtaskId;
            private Integer id;
            private String nodeType;
            private String nodeName;
            /**
             * Absent from the sample, so it may stay null.
             */
            private String nodeImgPath;
            private List<String> imgpaths;

            public String getNodeName() {
                return nodeName;
            }

            public void setNodeName(String nodeName) {
                this.nodeName = nodeName;
            }

            public String getNodeImgPath() {
                return nodeImgPath;
            }

            public void setNodeImgPath(String nodeImgPath) {
                this.nodeImgPath = nodeImgPath;
            }

            /**
             * Live list, as in the other node class.
             */
            public List<String> getImgpaths() {
                return imgpaths;
            }

            public void setImgpaths(List<String> imgpaths) {
                this.imgpaths = imgpaths;
            }

            public Integer getBrphtaskId() {
                return brphtaskId;
            }

            public void setBrphtaskId(Integer brphtaskId) {
                this.brphtaskId = brphtaskId;
            }

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public String getNodeType() {
                return nodeType;
            }

            public void setNodeType(String nodeType) {
                this.nodeType = nodeType;
            }
        }
    }
}
