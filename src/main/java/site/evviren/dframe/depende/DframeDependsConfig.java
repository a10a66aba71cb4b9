package site.evviren.dframe.depende;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 公共依赖配置
 *
 * @see Configuration
 * @see ComponentScan
 */
@Configuration
@ComponentScan(basePackages = {"site.evviren.dframe"})
public class DframeDependsConfig {
}
