/*
 * Holds one named answer group: a list of answer strings plus a matching list of Boolean flags,
 * with one flag for each answer at the same index. The flag list is built lazily and filled with
 * false. That build reads questionAnswers, so the answers must be set before the flags are first
 * requested.
 */
package com.alrania.MainController.PersonalDetailsChat.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;


public class Answers {

    private String name;
    private List<String> questionAnswers = null;
    /**
     * Index i flags the answer at index i of questionAnswers; it stays null until built on demand.
     */
    private ArrayList<Boolean> setFlag=null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getQuestionAnswers() {
        return questionAnswers;
    }

    public void setQuestionAnswers(List<String> questionAnswers) {
        this.questionAnswers = questionAnswers;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public ArrayList<Boolean> getSetFlag() {
        // Built only on the first call, then the same list is returned; for example, three answers
        // give [false, false, false].
        if(setFlag==null)
        {


            System.out.println("Not null!?");
            setFlag = new ArrayList<>(
                    Arrays.asList(
                           new Boolean[questionAnswers.size()]));
            Collections.fill(setFlag, false);
        }
        return setFlag;
    }

    public void setSetFlag(ArrayList<Boolean> setFlag) {
        // Passing null installs a fresh all-false list sized to questionAnswers, so this setter
        // never leaves the field null.
        if(setFlag==null){
            setFlag = new ArrayList<>(
                    Arrays.asList(
                            new Boolean[questionAnswers.size()]));
            Collections.fill(setFlag, false);
        }
        this.setFlag = setFlag;
    }
}
