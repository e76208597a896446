/*
 * Groups two request outcomes: Result carries the raw response text, and ResultError carries an
 * error code and message. Each is tagged with its requestCode.
 */
package com.learn.sxzjpx.bean;

/**
 * 网络请求结果
 */
public class NetResultBean {

    public static class Result {
        public int requestCode;
        public String resultString;

        public Result(int requestCode, String resultString) {
            this.requestCode = requestCode;
            this.resultString = resultString;
        }
    }

    public static class ResultError {
        public int requestCode;
        public int errorCode;//101 无网络
        public String resultMessage;

        public ResultError(int requestCode, int errorCode, String resultMessage) {
            this.requestCode = requestCode;
            this.errorCode = errorCode;
            this.resultMessage = resultMessage;
        }
    }
}
