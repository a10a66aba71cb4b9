/*
 * Exposes Diamond-style HTTP endpoints under /diamond-server and forwards each request to the
 * shared ConfigController, which does the actual publishing, deletion, change listening and
 * reading. Each endpoint takes dataId and group, and most also take an optional tenant that
 * defaults to an empty string when the client omits it. Publish and delete answer with the plain
 * text "OK" only after the delegate returns without throwing. The long-polling and read endpoints
 * return nothing themselves and leave the response body to the delegate.
 */
package com.alibaba.nacos.diamond.server;

import com.alibaba.nacos.config.server.controller.ConfigController;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.config.server.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 提供 API 适配轻量级客户端
 */
@RestController
@RequestMapping("/diamond-server")
public class LightweightConfigController {

    private static final Logger LOGGER = LoggerFactory.getLogger(LightweightConfigController.class);

    /**
     * Single injected delegate that all four endpoints share, so behaviour and validation match
     * the main config API.
     */
    private final ConfigController configController;

    @Autowired
    public LightweightConfigController(ConfigController configController) {
        this.configController = configController;
    }

    /**
     * 发布配置
     *
     * @param dataId  配置 id
     * @param group   组
     * @param content 配置内容
     * @param appName 系统名称
     */
    @RequestMapping(value = "/basestone.do", params = "method=syncUpdateAll", method = RequestMethod.POST)
    public String syncUpdateConfigAll(HttpServletRequest request, HttpServletResponse response,
                                      @RequestParam String dataId,
                                      @RequestParam String group,
                                      @RequestParam(required = false, defaultValue = "") String tenant,
                                      @RequestParam String content, String appName) throws NacosException {
        // appName has no @RequestParam, so Spring binds it by name as an optional parameter and it
        // may be null; the full content is logged only at debug level.
        LOGGER.debug("syncUpdateConfigAll request params : { dataId={}, group={}, content={}, appName={} }",
                dataId, group, content, appName);
        // The adapter supplies only the fields the lightweight protocol carries and passes null
        // for every other publish option.
        this.configController.publishConfig(request, response, dataId, group, tenant, content, null, appName,
                null, null, null, null, null, null, null);
        // @RestController writes this string as the body, so a successful publish answers "OK"; a
        // NacosException skips this line and propagates instead.
        return HttpStatus.OK.getReasonPhrase();
    }

    /**
     * 删除配置
     *
     * @param dataId 配置 id
     * @param group  组
     */
    @RequestMapping(value = "/datum.do", params = "method=deleteAllDatums", method = RequestMethod.POST)
    public String deleteAllDatums(HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam("dataId") String dataId,
                                  @RequestParam("group") String group,
                                  @RequestParam(required = false, defaultValue = "") String tenant,
                                  @RequestParam(value = "appName", required = false) String appName) throws NacosException {
        // 记录删除配置数据请求报文
        LOGGER.debug("deleteAllDatums request params : { dataId={}, group={}, appName={} }",
                dataId, group, appName);
        this.configController.deleteConfig(request, response, dataId, group, tenant, null);
        // The client IP is resolved only after deleteConfig returns, so the info log below records
        // deletions that did not throw.
        final String clientIP = RequestUtil.getRemoteIp(request);
        LOGGER.info("client config removed : dataId={}, group={}, appName={} by {}",
                dataId, group, appName, clientIP);
        return HttpStatus.OK.getReasonPhrase();
    }

    /**
     * The same /config.co path serves two operations, told apart by HTTP method: POST here for
     * change listening, GET below for reads.
     */
    @RequestMapping(value = "/config.co", method = RequestMethod.POST)
    public void longPolling(HttpServletRequest request, HttpServletResponse response,
                            @RequestParam("Probe-Modify-Request") String probeModify) throws ServletException, IOException {
        // The Probe-Modify-Request value is handed over unchanged, and the delegate writes the
        // reply to the response directly.
        this.configController.listener(request, response, probeModify);
    }

    /**
     * Reads delegate straight to ConfigController, which writes the configuration content to the
     * response.
     */
    @RequestMapping(value = "/config.co", method = RequestMethod.GET)
    protected void getConfig(HttpServletRequest request, HttpServletResponse response,
                             @RequestParam String dataId, @RequestParam String group,
                             @RequestParam(required = false, defaultValue = "") String tenant)
            throws ServletException, NacosException, IOException {
        // print request parameter log for debug
        // 记录查询配置数据请求报文
        LOGGER.debug("getConfig request params : { dataId={}, group={} }", dataId, group);
        // the lightweight implements of Diamond Protocol.
        // It only receive three parameter during HTTP Get Request Query String like
        // this:
        // dataId + group + [tenant]
        this.configController.getConfig(request, response, dataId, group, tenant, null);
    }
}
