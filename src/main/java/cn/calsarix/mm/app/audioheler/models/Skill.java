package cn.calsarix.mm.app.audioheler.models;

import java.util.List;

/**
 * The skills of one category of the catalogue.
 */
public class Skill {
    public int returnCode;
    public ResultData resultdata;

    public static class ResultData {
        public List<SkillData> data;
    }

    /**
     * A skill: its name and a sentence that uses it.
     */
    public static class SkillData {
        public String DomainName;
        public String Example;
    }
}
