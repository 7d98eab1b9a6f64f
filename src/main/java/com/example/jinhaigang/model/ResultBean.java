/*
 * Holds three levels of string options as nested lists, each level one list deeper than the last,
 * as the sample in the field comment shows. The getters and setters store and return the list
 * references as given.
 */
package com.example.jinhaigang.model;

import java.util.ArrayList;
import java.util.List;

public class ResultBean {

        /**
         * options2 : [["北京市"],["成都","绵阳"]]
         * options3 : [[["东城区","西城区","朝阳区"]],[["金牛区","武侯区"],["涪城区","游仙区","梓潼县"]]]
         */
        private List<String> options1;
        /**
         * In the sample, entry i of options2 lists the second-level choices under the i-th
         * options1 entry, and options3 nests one more level the same way.
         */
        private List<ArrayList<String>> options2;
        private List<ArrayList<ArrayList<String>>> options3;



        public List<String> getOptions1() {
            return options1;
        }

        public List<ArrayList<String>> getOptions2() {
            return options2;
        }

        public List<ArrayList<ArrayList<String>>> getOptions3() {
            return options3;
        }

        public void setOptions1(List<String> options1) {
            this.options1 = options1;
        }

        public void setOptions2(List<ArrayList<String>> options2) {
            this.options2 = options2;
        }

        public void setOptions3(List<ArrayList<ArrayList<String>>> options3) {
            this.options3 = options3;
        }


}
