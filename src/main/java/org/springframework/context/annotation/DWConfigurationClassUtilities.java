/*
 * Searches Spring configuration classes (by their resource text) or auto-configuration class names
 * for keywords, ignoring case. Each `lookup` overload scans every element once per keyword and
 * wraps each hit in an info object that records the element's position. It returns a two-entry
 * map: all hits sorted by position, and a per-keyword map of hits. The info types have
 * package-private constructors, so only code in this package creates them.
 */
package org.springframework.context.annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 针对org.springframework.context.annotation.ConfigurationClass 及 ConfigurationClassParser 做处理所需的扩充的通用工具方法类
 */

public class DWConfigurationClassUtilities {

    /**
     * 按关键字（不区分大小写）查找 resource 中含有该关键字的配置类
     * @param configurationClasses
     * 		待检查的配置类集合
     * @param configkeyWords
     * 		关键字
     * @return
     * 		"matched config classes"：按在集合中的位置升序排列的匹配结果；"key words"：每个关键字对应的匹配结果
     */
    public static Map<String,Object> lookup(Collection<ConfigurationClass> configurationClasses, String... configkeyWords){

        // LinkedHashMap keeps the two result keys in insertion order, so "matched config classes"
        // comes before "key words" when iterated or printed.
        Map<String,Object> lookupResult=new LinkedHashMap<>();

        //检查之后的匹配结果
        List<DWConfigurationClassUtilities.DWConfigClalssInfo> matchedConfigClassList = new ArrayList<>();
        // The collection is copied to a list so elements can be read by position; each index is
        // the position in the collection's iteration order.
        List<ConfigurationClass> configurationClassList = new ArrayList<>(configurationClasses);
        
        //关键字到其匹配结果的对应
        Map<String,List<DWConfigurationClassUtilities.DWConfigClalssInfo>> keywordMappingMap = new LinkedHashMap<>();

        
        int index=0;
        for(String keyWord : configkeyWords){

            List<DWConfigurationClassUtilities.DWConfigClalssInfo> currentKeywordMappingList =new ArrayList<>();
            // A repeated keyword replaces its earlier list here, but the flat list still keeps the
            // hits from both passes. A null keyword throws at `toLowerCase` below.
            keywordMappingMap.put(keyWord,currentKeywordMappingList);


            for (index=0 ; index<configurationClassList.size() ; index++ ){

                // The resource's `toString` is the searched text: keyword "Redis" matches any
                // resource whose lowercased text contains "redis".
                ConfigurationClass configClass=configurationClassList.get(index);

                //转化制小写字符串进行比较，不区分大小写
                if( configClass.getResource().toString().toLowerCase().contains(keyWord.toLowerCase())){

                    DWConfigurationClassUtilities.DWConfigClalssInfo info=new DWConfigurationClassUtilities.DWConfigClalssInfo(keyWord);
                    info.index=index;
                    info.resource=configClass.getResource().toString();
                    info.configObject=configClass;

                    // The same info object goes into both the flat list and this keyword's list.
                    // An element that matches two keywords therefore yields two entries in the
                    // flat list.
                    matchedConfigClassList.add(info);


                    currentKeywordMappingList.add(info);
                }

            }
        }

        //按配置类在集合中的位置即index来进行升序排序
        matchedConfigClassList=matchedConfigClassList.stream().sorted(Comparator.comparingInt(o2->o2.index)).collect(Collectors.toList());

        
        // The stable sort above orders hits by position only. For example, keywords "a" then "b"
        // hitting positions 3 and 1 give [1(b), 3(a)], and hits at the same position keep keyword
        // order.
        lookupResult.put("matched config classes",matchedConfigClassList);
        lookupResult.put("key words",keywordMappingMap);
        
        return lookupResult;
    }

    //自动配置类查找方法  lookup-查阅
    /**
     * 按关键字（不区分大小写）查找名称中含有该关键字的自动配置类
     * @param autoConfigNames
     * 		自动配置类名称列表
     * @param configkeyWords
     * 		关键字
     * @return
     * 		"matched config classes"：按在列表中的位置升序排列的匹配结果；"key words"：每个关键字对应的匹配结果
     */
    public static Map<String,Object> lookup(List<String> autoConfigNames, String... configkeyWords){

        Map<String,Object> lookupResult=new LinkedHashMap<>();

        //检查之后的匹配结果
        List<DWConfigurationClassUtilities.DWAutoConfigNameInfo> matchedConfigClassList = new ArrayList<>();

        //关键字到其匹配结果的对应
        Map<String,List<DWConfigurationClassUtilities.DWAutoConfigNameInfo>> keywordMappingMap = new LinkedHashMap<>();


        int index=0;
        for(String keyWord : configkeyWords){

            List<DWConfigurationClassUtilities.DWAutoConfigNameInfo> currentKeywordMappingList =new ArrayList<>();
            keywordMappingMap.put(keyWord,currentKeywordMappingList);


            // Works the same as the configuration-class overload, but matches the plain name
            // string.
            for (index=0 ; index < autoConfigNames.size() ; index++ ){

                String autoConfigName=autoConfigNames.get(index);

                //转化制小写字符串进行比较，不区分大小写
                if(autoConfigName.toLowerCase().contains(keyWord.toLowerCase())){

                    DWConfigurationClassUtilities.DWAutoConfigNameInfo info=new DWConfigurationClassUtilities.DWAutoConfigNameInfo(keyWord);
                    info.index=index;
                    info.name=autoConfigName;

                    matchedConfigClassList.add(info);


                    currentKeywordMappingList.add(info);
                }

            }
        }

        //按自动配置类在名称列表中的位置即index来进行升序排序
        matchedConfigClassList=matchedConfigClassList.stream().sorted(Comparator.comparingInt(o2->o2.index)).collect(Collectors.toList());


        // Same result layout as the other overload, so callers can read either result the same
        // way.
        lookupResult.put("matched config classes",matchedConfigClassList);
        lookupResult.put("key words",keywordMappingMap);

        return lookupResult;
    }


    /**
     * `index` stays -1 and `resource` stays empty until `lookup` fills them. `toString` shows only
     * `index` and `resource`, so `keyWord` and `configObject` do not appear in printed results.
     */
    public static class DWConfigClalssInfo{
        private int index=-1;
        private String resource="";
        private String keyWord;
        private ConfigurationClass configObject=null;
        DWConfigClalssInfo(String keyWord){
            this.keyWord=keyWord;

        }
        /**
         * 覆写默认字符串表达方式
         * @return
         * 自定义字符串表达
         */
        @Override
        public String toString(){
            return "{" +
                    "index=" + index +
                    ", resource='" + resource + '\'' +
                    '}';
        }
    }

    /**
     * `name` stays null until `lookup` sets it. `toString` prints `index` and `name` but not
     * `keyWord`.
     */
    public static class DWAutoConfigNameInfo{
        private int index=-1;
        private String name = null;
        private String keyWord;
        DWAutoConfigNameInfo(String keyWord){
            this.keyWord=keyWord;

        }
        /**
         * 覆写默认字符串表达方式
         * @return
         * 自定义字符串表达
         */
        @Override
        public String toString(){
            return "{" +
                    "index=" + index +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * The private constructor stops instantiation, since all lookups are static.
     */
    private DWConfigurationClassUtilities(){

    }
}
