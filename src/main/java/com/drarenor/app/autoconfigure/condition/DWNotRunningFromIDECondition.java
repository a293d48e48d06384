/*
 * Matches when the JVM does not appear to be launched from an IDE. isRunningFromIDE first honours
 * the dap_check_running_from_ide_enabled switch, which defaults to true; when it is turned off,
 * detection is skipped and the JVM is treated as not from an IDE. Otherwise it tries the IntelliJ
 * probe and then the Eclipse probe, returning true on the first hit.
 */
package com.drarenor.app.autoconfigure.condition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 僅在 JVM 不是由 IDE 執行時成立的條件。
 */
public class DWNotRunningFromIDECondition implements Condition {
    private static Log log = LogFactory.getLog(DWNotRunningFromIDECondition.class);

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return !isRunningFromIDE(context.getEnvironment());
    }

    public static boolean isRunningFromIDE(Environment environment) {
        boolean checkRunningFromIDE = Boolean.parseBoolean(
                environment.getProperty("dap_check_running_from_ide_enabled","true"));
        if(!checkRunningFromIDE){
            /**
             * 當 不執行是否在IDE環境下的檢查，我們強制設定為 不是在 IDE 環境中。
             */
            log.error("dap_check_running_from_ide_enabled = " + checkRunningFromIDE, new Exception("please remove this property if your JVM is running from IDE!"));

            return false;
        }
        
        if(isRunningFromIntelliJIDEA(environment))
            return true;
        
        if(isRunningFromEclipse(environment))
            return true;

        return false;
    }

    /**
     * 透過尋找 Intellij IDEA running class name 來判斷 ，
     * 是否目前 JVM是由 Intellij IDEA 來執行。
     * @return 返回 is running from Intellij IDEA
     */
    private static boolean isRunningFromIntelliJIDEA(Environment environment){
        // Probes IntelliJ launcher classes by name, AppMainV2 first and then AppMain;
        // Class.forName uses this class's defining loader, so a launcher class visible on that
        // classpath is enough to report true.
        String targetClassName = null;
        boolean fromIntellij = false;

        //Intellij IDEA com.intellij.rt.execution.application.AppMainV2
        try {
            targetClassName = Class.forName("com.intellij.rt.execution.application.AppMainV2").getName();
            fromIntellij = true;
        }catch (ClassNotFoundException e){

        }

        //Intellij IDEA com.intellij.rt.execution.application.AppMain
        if (fromIntellij == false){
            try {
                targetClassName = Class.forName("com.intellij.rt.execution.application.AppMain").getName();
                fromIntellij = true;
            }catch (ClassNotFoundException e){

            }
        }

        log.debug("This JVM is running from Intellij IDEA = "+fromIntellij);
        if(fromIntellij){
            log.debug("mapping exist class = " + targetClassName);
        }
        return fromIntellij;
    }
    
    private static boolean isRunningFromEclipse(Environment environment){
    	// Returns false unconditionally, so IDE detection rests on the IntelliJ probe alone.
    	return false;
    }
}
