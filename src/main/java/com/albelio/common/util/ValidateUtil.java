/*
 * Runs Bean Validation (javax.validation) checks on an object and turns each constraint violation
 * into a ValidateResultObject holding the property path and message. All three methods share one
 * ValidatorFactory built when the class loads, and each takes a fresh Validator from it per call.
 * The returned ValidateResult carries a list only on failure; a passing result holds a null list,
 * so callers must test isPass before reading getResultMessage.
 */
package com.albelio.common.util;

import com.albelio.common.entity.PersistentEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

/**
 * JSR303-Hibernate-Validator校验工具类
 */
public class ValidateUtil {
    /**
     * Built once at class load; if no validation provider is on the classpath,
     * buildDefaultValidatorFactory throws and the class fails to initialize.
     */
    private static ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

    /**
     * 校验实体的所有属性
     * 
     * @param object
     * @return
     */
    public static ValidateResult validateAllProperty(Object object) {
        Validator validator = factory.getValidator();
        List<ValidateResultObject> list = new ArrayList<ValidateResultObject>();
        Set<ConstraintViolation<Object>> set = validator.validate(object);
        ValidateResult vr = null;
        if (set != null && set.size() > 0) {
            for (Iterator<ConstraintViolation<Object>> it = set.iterator(); it.hasNext();) {
                ConstraintViolation<Object> cv = it.next();
                ValidateResultObject vrTmp = new ValidateResultObject();
                // Entries follow the Set's iteration order, so list order is not tied to field
                // declaration order.
                vrTmp.setField(cv.getPropertyPath().toString());
                vrTmp.setMessage(cv.getMessage());
                list.add(vrTmp);
            }
            vr = new ValidateResult(false, list);
        } else {
            // A null list, not an empty one, marks a pass.
            vr = new ValidateResult(true, null);
        }
        return vr;
    }

    /**
     * 校验实体的指定属性
     * 
     * @param object
     * @return
     */
    public static ValidateResult validateProperty(Object object, String field) {
        // A call with exactly one field name binds to this overload rather than the varargs one,
        // because Java prefers a non-varargs method when both apply.
        Validator validator = factory.getValidator();
        List<ValidateResultObject> list = new ArrayList<ValidateResultObject>();
        Set<ConstraintViolation<Object>> set = validator.validateProperty(object, field);
        ValidateResult vr = null;
        if (set != null && set.size() > 0) {
            for (Iterator<ConstraintViolation<Object>> it = set.iterator(); it.hasNext();) {
                ConstraintViolation<Object> cv = it.next();
                ValidateResultObject vrTmp = new ValidateResultObject();
                vrTmp.setField(cv.getPropertyPath().toString());
                vrTmp.setMessage(cv.getMessage());
                list.add(vrTmp);
            }
            vr = new ValidateResult(false, list);
        } else {
            vr = new ValidateResult(true, null);
        }
        return vr;
    }

    /**
     * 校验实体的指定属性
     * 
     * @param object
     * @return
     */
    public static ValidateResult validateProperty(Object object, String... fields) {
        Validator validator = factory.getValidator();
        ValidateResult vr = null;
        Set<ConstraintViolation<Object>> set;
        List<ValidateResultObject> list = new ArrayList<ValidateResultObject>();
        // Violations from every named field go into one list, so the result fails if any single
        // field fails; with no field names the loop does nothing and the result passes.
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            set = validator.validateProperty(object, field);
            if (set != null && set.size() > 0) {
                for (Iterator<ConstraintViolation<Object>> it = set.iterator(); it.hasNext();) {
                    ConstraintViolation<Object> cv = it.next();
                    ValidateResultObject vrTmp = new ValidateResultObject();
                    vrTmp.setField(cv.getPropertyPath().toString());
                    vrTmp.setMessage(cv.getMessage());
                    list.add(vrTmp);
                }
            }
        }
        // The list is never null here, so only its size decides; for example, two violations on
        // one field and none on another give a failing result with two entries.
        if (list != null && list.size() > 0) {
            vr = new ValidateResult(false, list);
        } else {
            vr = new ValidateResult(true, null);
        }
        return vr;
    }

    public static class ValidateResult implements Serializable {

        private static final long serialVersionUID = 1L;

        private boolean isPass;
        /**
         * The constructor always overwrites this initial list, so for a passing result it ends up
         * null.
         */
        private List<ValidateResultObject> list = new ArrayList<ValidateResultObject>();

        public ValidateResult(boolean isPass, List<ValidateResultObject> list) {
            this.isPass = isPass;
            this.list = list;
        }

        public boolean isPass() {
            return isPass;
        }

        public List<ValidateResultObject> getResultMessage() {
            return list;
        }
    }

    /**
     * One violation: the property path rendered as a string, and the constraint's interpolated
     * message.
     */
    public static class ValidateResultObject implements Serializable {

        private static final long serialVersionUID = 1L;
        private String field;
        private String message;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Prints violation counts and the second message of a two-field check; each getResultMessage
     * here is non-null only when that check fails.
     */
    public static void main(String[] args) {
        PersistentEntity aa = new PersistentEntity();
        aa.setxId("");
        System.out.println(ValidateUtil.validateAllProperty(aa).getResultMessage().size());
        System.out.println(ValidateUtil.validateProperty(aa, "createTime").getResultMessage().size());
        System.out.println(ValidateUtil.validateProperty(aa, "createTime", "operateTime").getResultMessage().get(1).getMessage());
    }
}
